<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>添加部门人员</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    用户名 <input name="username"> 姓名 <input name="realname"> <button>查询</button>
    <button type="button" onclick="entry()">调入本部门</button>
    <a href="${rc.contextPath}/admin/user/departUser?id=${(departId!)?url("UTF-8")}">返回</a>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script src="${rc.contextPath}/js/dict?dict=dict_depart"></script>
<script>
var departId = '${(departId!)?js_string}';
var grid = jeee.list({
    url: 'admin/user/selectUsersPage', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {field: 'username', title: '用户名'},
        {field: 'realname', title: '姓名'},
        {title: '现部门', render: function (row) { return jeee.text(dict_depart[row.departId]); }}
    ]
});

/* 勾选的用户逐个改部门：admin/user/edit id、field=departId、value */
function entry() {
    var ids = grid.checked();
    if (!ids.length) { alert('请勾选用户'); return; }
    Promise.all(ids.map(function (id) {
        return jeee.post('admin/user/edit', {id: id, field: 'departId', value: departId});
    })).then(function () { location.href = '${rc.contextPath}/admin/user/departUser?id=' + encodeURIComponent(departId); });
}
</script>
</body>
</html>
