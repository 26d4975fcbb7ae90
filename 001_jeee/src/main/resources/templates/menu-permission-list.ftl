<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>权限点</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    名称 <input name="title" required> 权限标识 <input name="permission" required> 排序 <input name="sort" size="4">
    <button>添加</button>
    <button type="button" onclick="jeee.del('admin/menu/delete', grid)">删除</button>
    <a href="${rc.contextPath}/admin/menu/index">返回</a>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var pid = '${(pid!)?js_string}';
var grid = jeee.list({
    url: 'admin/menu/list/permission', table: document.getElementById('list'), params: {parentId: pid}, pageSize: -1,
    edit: 'admin/menu/edit',
    columns: [
        {field: 'title', title: '名称', edit: true},
        {field: 'permission', title: '权限标识', edit: true},
        {field: 'sort', title: '排序', edit: true}
    ]
});

/* admin/menu/permission/save：JSON，parentId 为本菜单 */
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var form = this, permission = jeee.formJson(form);
    permission.parentId = pid;
    jeee.postJson('admin/menu/permission/save', permission).then(function () { form.reset(); grid.reload(); });
};
</script>
</body>
</html>
