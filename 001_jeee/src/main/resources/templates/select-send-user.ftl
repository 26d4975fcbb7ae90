<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>选择接收人</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>勾选接收通知的用户、角色、部门（角色和部门的成员都会收到）
    <button type="button" onclick="save()">保存</button>
    <a href="${rc.contextPath}/admin/notify/index">返回</a></p>
<h4>用户</h4>
<form id="userFilter">
    用户名 <input name="where.like.username"> 姓名 <input name="where.like.realname"> <button>查询</button>
</form>
<table class="grid" id="users"></table>
<h4>角色</h4>
<table class="grid" id="roles"></table>
<h4>部门</h4>
<table class="grid" id="departs"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
function ids(s) {
    return new Set(s ? s.split(',') : []);
}
var chosen = {users: ids('${uIds!?js_string}'), roles: ids('${rIds!?js_string}'), departs: ids('${dIds!?js_string}')};

/* 勾选状态跨分页保留：表格重画后按已选集合勾选，勾选变化时更新集合 */
function picker(id, options) {
    var table = document.getElementById(id), set = chosen[id];
    new MutationObserver(function () {
        table.querySelectorAll('td input[type=checkbox]').forEach(function (c) { c.checked = set.has(c.value); });
    }).observe(table, {childList: true});
    table.addEventListener('change', function (e) {
        if (e.target.type === 'checkbox') { e.target.checked ? set.add(e.target.value) : set.delete(e.target.value); }
    });
    options.table = table;
    return jeee.list(options);
}
picker('users', {url: 'admin/user/selectNotifyUsersPage', filter: document.getElementById('userFilter'), columns: [
    {field: 'username', title: '用户名'}, {field: 'realname', title: '姓名'}]});
picker('roles', {url: 'admin/role/notifySendPage', columns: [{field: 'name', title: '角色'}]});
picker('departs', {url: 'admin/depart/treeData', columns: [{field: 'code', title: '编码'}, {field: 'name', title: '部门'}]});

function save() {
    jeee.post('admin/notify/updateSendUser', {
        notifyId: '${notifyId!?js_string}',
        userIdsStr: Array.from(chosen.users).join(','),
        roleIdsStr: Array.from(chosen.roles).join(','),
        departIdsStr: Array.from(chosen.departs).join(',')
    }).then(function () { alert('保存成功'); });
}
</script>
</body>
</html>
