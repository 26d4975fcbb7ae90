<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>打印模板</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <p><label>模板文件（上传目录内的路径） <input name="uploadFile" size="40"></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/print/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/print/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/print/index';
    });
};
</script>
</body>
</html>
