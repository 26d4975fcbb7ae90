<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>流程</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(process.id)!}">
    <p><label>名称 <input name="name" value="${(process.name)!?html}" required></label></p>
    <p><label>key <input name="key" value="${(process.key)!?html}" required></label></p>
    <p><label>类型 <select name="type" id="type"></select></label></p>
    <p><label>作者 <input name="author" value="${(process.author)!?html}"></label></p>
    <p><label>日期 <input type="date" name="date" value="${(process.date?string('yyyy-MM-dd'))!}"></label></p>
    <p><label>描述 <input name="description" value="${(process.description)!?html}"></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/process/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script src="${rc.contextPath}/js/dict?dict=dict_activiti_type"></script>
<script>
var type = document.getElementById('type');
Object.keys(dict_activiti_type).forEach(function (v) {
    type.add(new Option(dict_activiti_type[v], v, false, v === '${(process.type)!}'));
});
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/process/saveProcess', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/process/index';
    });
};
</script>
</body>
</html>
