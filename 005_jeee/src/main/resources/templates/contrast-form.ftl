<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>业务流程对应</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(contrast.id)!}">
    <p><label>业务类型 <input name="billType" value="${(contrast.billType)!?html}" required></label></p>
    <p><label>流程 <select name="processKey" id="processKey" required></select></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/process/contrast/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var select = document.getElementById('processKey'), current = '${(contrast.processKey)!?js_string}';
jeee.get('admin/process/contrast/treeData').then(function (json) {
    var types = {}, groups = {};
    json.data.forEach(function (n) { if (n._type === 1) { types[n.id] = n.name; } });
    json.data.forEach(function (p) {
        if (p._type !== 0) { return; }
        if (!groups[p.pId]) {
            groups[p.pId] = document.createElement('optgroup');
            groups[p.pId].label = types[p.pId] || p.pId || '-';
            select.appendChild(groups[p.pId]);
        }
        groups[p.pId].appendChild(new Option(p.name + ' (' + p.id + ')', p.id, false, p.id === current));
    });
});
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/process/contrast/save', jeee.formJson(this)).then(function () {
        location.href = '${rc.contextPath}/admin/process/contrast/index';
    });
};
</script>
</body>
</html>
