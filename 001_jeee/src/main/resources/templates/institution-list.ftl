<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>机构管理</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    名称 <input name="name"> <button>查询</button>
    <a href="${rc.contextPath}/admin/institution/form">新增</a>
    <button type="button" onclick="jeee.del('admin/institution/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/institution/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/institution/edit',
    columns: [
        {field: 'name', title: '名称', edit: true},
        {field: 'sort', title: '排序', edit: true},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/institution/form?id=' + row.id + '">编辑</a>'; }}
    ]
});
</script>
</body>
</html>
