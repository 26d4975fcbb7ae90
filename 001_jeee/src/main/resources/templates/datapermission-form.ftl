<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据权限</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(permission.id)!}">
    <p><label>部门字段 <input name="fieldDepartId" value="${(permission.fieldDepartId)!?html}"></label></p>
    <p><label>机构字段 <input name="fieldInstId" value="${(permission.fieldInstId)!?html}"></label></p>
    <p><label>用户字段 <input name="fieldUserId" value="${(permission.fieldUserId)!?html}"></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/datapermission/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/datapermission/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/datapermission/index';
    });
};
</script>
</body>
</html>
