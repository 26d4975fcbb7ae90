<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据权限</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>
    <a href="${rc.contextPath}/admin/datapermission/form">新增</a>
    <button type="button" onclick="jeee.del('admin/datapermission/delete', grid)">删除</button>
</p>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/datapermission/page', table: document.getElementById('list'),
    edit: 'admin/datapermission/edit',
    columns: [
        {field: 'fieldDepartId', title: '部门字段', edit: true},
        {field: 'fieldInstId', title: '机构字段', edit: true},
        {field: 'fieldUserId', title: '用户字段', edit: true},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/datapermission/form?id=' + row.id + '">编辑</a>'; }}
    ]
});
</script>
</body>
</html>
