<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>角色管理</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    名称 <input name="name"> 编码 <input name="role"> <button>查询</button>
    <a href="${rc.contextPath}/admin/role/form">新增</a>
    <button type="button" onclick="jeee.del('admin/role/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var root = '${rc.contextPath}/';
var grid = jeee.list({
    url: 'admin/role/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    edit: 'admin/role/edit',
    columns: [
        {field: 'name', title: '名称', edit: true},
        {field: 'role', title: '编码', edit: true},
        {field: 'sort', title: '排序', edit: true},
        {title: '操作', render: function (row) {
            return '<a href="' + root + 'admin/role/form?id=' + row.id + '">编辑</a>'
                + ' <a href="#" onclick="return menus(\'' + row.id + '\')">菜单权限</a>'
                + ' <a href="' + root + 'admin/user/selectUsers?checked=true&roleId=' + row.id + '">用户</a>';
        }}
    ]
});

/* 菜单树选择后提交 admin/role/edit/menu：roleId、menuIds[] */
function menus(roleId) {
    window.treeSelected = function (nodes) {
        var params = [['roleId', roleId]];
        nodes.forEach(function (n) { params.push(['menuIds[]', n.id]); });
        return jeee.post('admin/role/edit/menu', params).then(function (json) { alert(json.msg); });
    };
    window.open(root + 'admin/menu/treeSelect?checked=true&url=admin/menu/treeData2&roleId=' + roleId, 'select', 'width=520,height=640');
    return false;
}
</script>
</body>
</html>
