<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>系统常量</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    标识 <input name="where.like.key"> <button>查询</button>
    <a href="${rc.contextPath}/admin/constant/form">新增</a>
    <button type="button" onclick="jeee.del('admin/constant/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/constant/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/constant/edit',
    columns: [
        {field: 'key', title: '标识', edit: true},
        {field: 'value', title: '值', edit: true},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/constant/form?id=' + row.id + '">编辑</a>'; }}
    ]
});
</script>
</body>
</html>
