<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>菜单</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(menu.id)!}">
    <input type="hidden" name="isMenu" value="${(menu.isMenu)!1}">
    <p>上级菜单 <input type="hidden" name="parentId" id="parentId" value="${(pmenu.id)!?html}">
        <span id="parentTitle">${(pmenu.title)!?html}</span> <button type="button" onclick="selectParent()">选择</button></p>
    <p><label>名称 <input name="title" value="${(menu.title)!?html}" required></label></p>
    <p><label>链接 <input name="href" value="${(menu.href)!?html}" size="40"></label></p>
    <p><label>权限标识 <input name="permission" value="${(menu.permission)!?html}"></label></p>
    <p><label>排序 <input name="sort" value="${(menu.sort)!?html}"></label></p>
    <p><label>显示 <select name="isShow">
        <option value="1">是</option><option value="0"<#if ((menu.isShow)!1) == 0> selected</#if>>否</option>
    </select></label></p>
    <p><label>描述 <textarea name="description">${(menu.description)!?html}</textarea></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/menu/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var root = '${rc.contextPath}/';
/* 上级菜单：/treeSelect?url=admin/menu/treeData&extId=本菜单，单选；不选为根菜单 */
function selectParent() {
    window.treeSelected = function (nodes) {
        document.getElementById('parentId').value = nodes.length ? nodes[0].id : '0';
        document.getElementById('parentTitle').textContent = nodes.length ? nodes[0].name : '根菜单';
    };
    window.open(root + 'treeSelect?url=admin/menu/treeData&ids=' + document.getElementById('parentId').value
        + '&extId=' + document.querySelector('#form [name=id]').value, 'select', 'width=520,height=640');
}

document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/menu/save', jeee.formJson(this)).then(function () {
        location.href = root + 'admin/menu/index';
    });
};
</script>
</body>
</html>
