<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>流程定义</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>${(process.name)!?html} (${(process.key)!?html})</h3>
<form id="form">
    <textarea id="content" rows="30" cols="100" <#if !(edit?has_content)>readonly</#if>>${(process.content)!?html}</textarea>
    <p><#if edit?has_content><button>保存</button></#if>
        <a href="${rc.contextPath}/admin/process/export?id=${process.id}">导出</a>
        <a href="${rc.contextPath}/admin/process/index">返回</a></p>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var content = document.getElementById('content').value.replace(/\r?\n/g, '\r\n');
    jeee.postJson('admin/process/saveProcess', {id: '${process.id}', name: '${(process.name)!?js_string}', key: '${(process.key)!?js_string}', content: content})
        .then(function (json) { alert(json.msg); });
};
</script>
</body>
</html>
