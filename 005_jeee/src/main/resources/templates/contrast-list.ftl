<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>业务流程对应</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    业务类型 <input name="billType"> 流程key <input name="processKey"> <button>查询</button>
    <a href="${rc.contextPath}/admin/process/contrast/form">新增</a>
    <button type="button" onclick="jeee.del('admin/process/contrast/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/process/contrast/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/process/contrast/edit',
    columns: [
        {field: 'billType', title: '业务类型', edit: true},
        {field: 'processKey', title: '流程key', edit: true},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/process/contrast/form?id=' + row.id + '">编辑</a>'; }}
    ]
});
</script>
</body>
</html>
