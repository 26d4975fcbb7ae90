<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>导入</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p><a href="${rc.contextPath}/${downloadUrl!}">下载导入模板</a></p>
<form id="form">
    <input type="file" name="file" accept=".xls,.xlsx" required> <button>导入</button>
    <a href="javascript:history.back()">返回</a>
</form>
<p id="msg"></p>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
/* 上传文件（字段 file）到 ${importUrl!} */
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('${(importUrl!)?js_string}', {method: 'POST', body: new FormData(this)}).then(function (json) {
        document.getElementById('msg').textContent = json.msg;
    });
};
</script>
</body>
</html>
