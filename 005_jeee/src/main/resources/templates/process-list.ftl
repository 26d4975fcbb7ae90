<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>流程设计</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    名称 <input name="name"> key <input name="key"> <button>查询</button>
    <a href="${rc.contextPath}/admin/process/form">新增</a>
    <button type="button" onclick="jeee.del('admin/process/delete', grid)">删除</button>
    <a href="${rc.contextPath}/admin/process/deploy/index">已部署流程</a>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var base = '${rc.contextPath}/admin/process/';
function deploy(id) {
    jeee.post('admin/process/deploy', {id: id}).then(function (json) { alert(json.msg); });
}
var grid = jeee.list({
    url: 'admin/process/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/process/edit',
    columns: [
        {field: 'name', title: '名称', edit: true},
        {field: 'key', title: 'key'},
        {field: 'type', title: '类型'},
        {field: 'author', title: '作者', edit: true},
        {field: 'description', title: '描述', edit: true},
        {title: '操作', render: function (row) {
            return '<a href="' + base + 'form?id=' + row.id + '">编辑</a> <a href="' + base + 'design?id=' + row.id + '">设计</a> '
                + '<a href="' + base + 'yml?id=' + row.id + '&edit=1">定义</a> <a href="' + base + 'review?id=' + row.id + '">测试</a> '
                + '<a href="' + base + 'export?id=' + row.id + '">导出</a> <a href="javascript:deploy(\'' + row.id + '\')">部署</a>';
        }}
    ]
});
</script>
</body>
</html>
