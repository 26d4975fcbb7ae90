<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>导出配置</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(exporter.id)!}">
    <p><label>关键字 <input name="key" value="${(exporter.key)!?html}" required></label></p>
    <p><label>名称（导出文件名） <input name="name" value="${(exporter.name)!?html}" required></label></p>
    <p><label>数据表 <input name="table" value="${(exporter.table)!?html}" required></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/exporter/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/exporter/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/exporter/index';
    });
};
</script>
</body>
</html>
