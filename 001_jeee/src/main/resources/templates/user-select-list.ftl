<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>选择用户</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    用户名 <input name="username"> 姓名 <input name="realname"> <button>查询</button>
    <button type="button" onclick="save()">保存本页勾选</button>
    <a href="${rc.contextPath}/admin/role/index">返回</a>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script src="${rc.contextPath}/js/dict?dict=dict_depart"></script>
<script>
/* 勾选的为角色的用户；保存时本页勾选的加入角色（uids[]），未勾选的移出（unuids[]） */
var roleId = '${(roleId!)?js_string}';
var grid = jeee.list({
    url: 'admin/user/selectUsersPage', table: document.getElementById('list'), filter: document.getElementById('filter'),
    params: {roleId: roleId, selectId: '${(selectId!)?js_string}', users: '${(users!)?js_string}'},
    columns: [
        {field: 'username', title: '用户名'},
        {field: 'realname', title: '姓名'},
        {title: '部门', render: function (row) { return jeee.text(dict_depart[row.departId]); }},
        {field: 'roleName', title: '角色'}
    ]
});

function save() {
    var ids = grid.checked(), params = [['roleId', roleId]];
    grid.rows.forEach(function (u) { params.push([ids.indexOf(u.id) >= 0 ? 'uids[]' : 'unuids[]', u.id]); });
    jeee.post('admin/role/edit/userRole', params).then(function (json) { alert(json.msg); grid.reload(); });
}
</script>
</body>
</html>
