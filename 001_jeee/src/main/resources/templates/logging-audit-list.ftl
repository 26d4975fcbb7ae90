<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>审计日志</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    用户名 <input name="username">
    类型 <select name="type">
        <option value="">全部</option>
        <option value="view">查看</option>
        <option value="list">列表</option>
        <option value="add">新增</option>
        <option value="edit">编辑</option>
        <option value="del">删除</option>
    </select>
    模块 <input name="module">
    <button>查询</button>
    <button type="button" onclick="jeee.del('admin/loggingAudit/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/loggingAudit/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {title: '时间', render: function (row) { return jeee.text((row.date || '').replace('T', ' ').substring(0, 19)); }},
        {field: 'username', title: '用户名'},
        {field: 'realname', title: '姓名'},
        {field: 'type', title: '类型'},
        {field: 'module', title: '模块'},
        {field: 'menu', title: '菜单'},
        {field: 'desc', title: '内容'},
        {field: 'ip', title: 'IP'},
        {field: 'uri', title: '地址'}
    ]
});
</script>
</body>
</html>
