<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据授权</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    操作 <input name="where.like.grantOperation"> <button>查询</button>
    <a href="${rc.contextPath}/admin/datatogrant/form">新增</a>
    <button type="button" onclick="jeee.del('admin/datatogrant/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/datatogrant/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/datatogrant/edit',
    columns: [
        {field: 'billDate', title: '单据日期', edit: true},
        {field: 'grantOperation', title: '授权操作', edit: true},
        {field: 'grantDateStart', title: '授权开始', edit: true},
        {field: 'grantDateEnd', title: '授权结束', edit: true},
        {field: 'grantMemo', title: '备注', edit: true},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/datatogrant/form?id=' + row.id + '">编辑</a>'; }}
    ]
});
</script>
</body>
</html>
