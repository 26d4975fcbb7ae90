<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>角色部门</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
<style>ul.tree { list-style: none; padding-left: 18px; }</style>
</head>
<body>
<p>角色 <select id="role"></select> <button type="button" onclick="save()">保存</button>
    <a href="${rc.contextPath}/admin/user/index">返回</a></p>
<p>勾选该角色负责的部门：</p>
<div id="tree"></div>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var userId = '${(userId!)?js_string}', multi = '${checked!}' === 'true';
var role = document.getElementById('role');

jeee.get('admin/role/getRoleListByUserId', {userId: userId}).then(function (json) {
    json.data.forEach(function (r) { role.add(new Option(r.name, r.id)); });
    loadTree();
});
role.onchange = loadTree;

/* 部门树：admin/depart/userDepartTreeData，已分配的部门为勾选 */
function loadTree() {
    if (!role.value) { return; }
    jeee.get('admin/depart/userDepartTreeData', {userId: userId, roleId: role.value}).then(function (json) {
        var children = {}, ids = json.data.map(function (n) { return n.id; });
        json.data.forEach(function (n) {
            var pid = ids.indexOf(n.pId) >= 0 ? n.pId : '';
            (children[pid] = children[pid] || []).push(n);
        });
        function html(pid) {
            return (children[pid] || []).length ? '<ul class="tree">' + children[pid].map(function (n) {
                return '<li><label><input type="' + (multi ? 'checkbox' : 'radio') + '" name="depart" value="' + jeee.text(n.id) + '"'
                    + (n.checked ? ' checked' : '') + '> ' + jeee.text(n.name) + '</label>' + html(n.id) + '</li>';
            }).join('') + '</ul>' : '';
        }
        document.getElementById('tree').innerHTML = html('');
    });
}

/* admin/user/editUserDepart：userId、roleIds、departIds（逗号分隔） */
function save() {
    var departIds = Array.prototype.map.call(document.querySelectorAll('#tree input:checked'), function (c) { return c.value; });
    jeee.post('admin/user/editUserDepart', {userId: userId, roleIds: role.value, departIds: departIds.join(',')})
        .then(function () { alert('保存成功'); loadTree(); });
}
</script>
</body>
</html>
