<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>部门人员</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    用户名 <input name="username"> 姓名 <input name="realname"> <button>查询</button>
    <a href="${rc.contextPath}/admin/user/entryUser?departId=${(departId!)?url("UTF-8")}">添加人员</a>
    <a href="${rc.contextPath}/admin/depart/index">返回</a>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/user/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    params: {departId: '${(departId!)?js_string}'},
    columns: [
        {field: 'username', title: '用户名'},
        {field: 'realname', title: '姓名'},
        {field: 'roleName', title: '角色'},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/user/form?id=' + row.id + '">编辑</a>'; }}
    ]
});
</script>
</body>
</html>
