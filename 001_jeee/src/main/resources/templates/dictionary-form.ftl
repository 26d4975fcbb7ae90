<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据字典</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(dictionary.id)!}">
    <p><label>标识 <input name="key" value="${(dictionary.key)!?html}" required></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/dictionary/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/dictionary/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/dictionary/index';
    });
};
</script>
</body>
</html>
