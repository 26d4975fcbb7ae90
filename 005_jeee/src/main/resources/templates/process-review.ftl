<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>流程测试</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>测试运行：填写流程变量，查看每一步及其审批人</h3>
<form id="form">
    <div id="vars"></div>
    <p>添加变量 <input id="newVar" placeholder="变量名"> <button type="button" onclick="addVar(newVar.value, '')">添加</button></p>
    <button>运行</button> <a href="${rc.contextPath}/admin/process/index">返回</a>
</form>
<table class="grid" id="steps"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var id = '${id!}';
function addVar(name, value) {
    if (!name) { return; }
    var p = document.createElement('p');
    p.innerHTML = '<label>' + jeee.text(name) + ' <input name="' + jeee.text(name) + '" value="' + jeee.text(value) + '"></label>';
    document.getElementById('vars').appendChild(p);
}
jeee.get('admin/process/getProcessVars', {id: id}).then(function (json) {
    Object.keys(json.data || {}).forEach(function (k) { addVar(k, json.data[k]); });
});
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var vars = encodeURIComponent(JSON.stringify(jeee.formJson(this)));
    jeee.get('admin/process/viewProcess', {id: id, vars: vars}).then(function (json) {
        var html = '<tr><th>步骤</th><th>key</th><th>类型</th><th>审批人</th></tr>';
        json.data.forEach(function (t) {
            html += '<tr><td>' + jeee.text(t.name) + '</td><td>' + jeee.text(t.key) + '</td><td>' + jeee.text(t.type)
                + '</td><td>' + jeee.text(t.assignees) + '</td></tr>';
        });
        document.getElementById('steps').innerHTML = html;
    });
};
</script>
</body>
</html>
