<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Excel生成打印模板</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    Excel文件（.xls） <input type="file" name="file" accept=".xls" required> <button>生成</button>
    <a href="${rc.contextPath}/admin/print/index">返回</a>
</form>
<p id="result"></p>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('admin/print/generateFtl', {method: 'POST', body: new FormData(this)}).then(function (json) {
        document.getElementById('result').innerHTML = jeee.text(json.msg)
            + ' <a href="${rc.contextPath}/admin/print/downloadFtl">下载模板</a>';
    });
};
</script>
</body>
</html>
