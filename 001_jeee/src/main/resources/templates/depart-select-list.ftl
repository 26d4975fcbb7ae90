<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>选择部门</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    名称 <input name="name"> 编码 <input name="code"> <button>查询</button>
    <button type="button" id="ok">确定</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
/* 勾选的部门交给打开本页的窗口的 departSelected(departs) */
var grid = jeee.list({
    url: 'admin/depart/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    params: {selectId: '${(selectId!)?js_string}'}, pageSize: -1,
    columns: [
        {field: 'code', title: '编码'},
        {field: 'name', title: '名称'}
    ]
});
document.getElementById('ok').onclick = function () {
    var ids = grid.checked();
    window.opener.departSelected(grid.rows.filter(function (d) { return ids.indexOf(d.id) >= 0; }));
    window.close();
};
</script>
</body>
</html>
