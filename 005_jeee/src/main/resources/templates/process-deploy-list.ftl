<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>已部署流程</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    名称 <input name="name"> key <input name="key"> <button>查询</button>
    <button type="button" onclick="jeee.del('admin/process/deleteDeploy', grid)">删除（回到上一版本）</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var base = '${rc.contextPath}/admin/process/';
var grid = jeee.list({
    url: 'admin/process/pageDeploy', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {field: 'name', title: '名称'},
        {field: 'key', title: 'key'},
        {field: 'version', title: '版本'},
        {field: 'type', title: '类型'},
        {field: 'date', title: '部署时间', render: function (row) { return row.date ? new Date(row.date).toLocaleString() : ''; }},
        {title: '操作', render: function (row) {
            return '<a href="' + base + 'yml?id=' + row.id + '">定义</a> <a href="' + base + 'review?id=' + row.id + '">测试</a> '
                + '<a href="' + base + 'export?id=' + row.id + '">导出</a>';
        }}
    ]
});
</script>
</body>
</html>
