<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>菜单管理</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form action="${rc.contextPath}/admin/menu/search">
    <input name="key" placeholder="搜索我的菜单"> <button>搜索</button>
</form>
<p><a href="${rc.contextPath}/admin/menu/form">新增</a>
    <button type="button" onclick="jeee.del('admin/menu/delete', grid)">删除</button></p>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var root = '${rc.contextPath}/';
/* admin/menu/page 返回全部菜单（按 sort），上级菜单按 parentId 显示 */
var grid = jeee.list({
    url: 'admin/menu/page', table: document.getElementById('list'), pageSize: -1,
    edit: 'admin/menu/edit',
    columns: [
        {field: 'title', title: '名称', edit: true},
        {title: '上级', render: function (row) {
            var p = grid.rows.filter(function (m) { return m.id === row.parentId; })[0];
            return jeee.text(p ? p.title : '');
        }},
        {field: 'href', title: '链接', edit: true},
        {field: 'permission', title: '权限标识', edit: true},
        {field: 'sort', title: '排序', edit: true},
        {field: 'isShow', title: '显示(1/0)', edit: true},
        {title: '操作', render: function (row) {
            return '<a href="' + root + 'admin/menu/form?id=' + row.id + '">编辑</a>'
                + ' <a href="' + root + 'admin/menu/form?pid=' + row.id + '">添加下级</a>'
                + ' <a href="' + root + 'admin/menu/permission/index?pid=' + row.id + '">权限点</a>';
        }}
    ]
});
</script>
</body>
</html>
