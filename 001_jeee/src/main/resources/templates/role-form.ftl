<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>角色</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(role.id)!}">
    <p><label>名称 <input name="name" value="${(role.name)!?html}" required></label></p>
    <p><label>编码 <input name="role" value="${(role.role)!?html}" required></label></p>
    <p><label>排序 <input name="sort" value="${(role.sort)!?html}"></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/role/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/role/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/role/index';
    });
};
</script>
</body>
</html>
