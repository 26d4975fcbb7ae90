<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>系统常量</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(constant.id)!}">
    <p><label>标识 <input name="key" value="${(constant.key)!?html}" required></label></p>
    <p><label>值 <textarea name="value" rows="3" cols="60">${(constant.value)!?html}</textarea></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/constant/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/constant/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/constant/index';
    });
};
</script>
</body>
</html>
