<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>机构</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(institution.id)!}">
    <p><label>名称 <input name="name" value="${(institution.name)!?html}" required></label></p>
    <p><label>排序 <input name="sort" value="${(institution.sort)!?html}"></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/institution/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/institution/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/institution/index';
    });
};
</script>
</body>
</html>
