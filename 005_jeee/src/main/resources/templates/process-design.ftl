<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>流程设计</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p><button onclick="save()">保存</button>
    <a href="${rc.contextPath}/admin/process/review?id=${id!}">测试运行</a>
    <a href="${rc.contextPath}/admin/process/yml?id=${id!}&edit=1">定义文本</a>
    <a href="${rc.contextPath}/admin/process/index">返回</a></p>
<table><tr>
    <td style="vertical-align: top; width: 220px">
        <ul id="tasks"></ul>
        <p><input id="newKey" placeholder="新任务key" size="10"> <button onclick="addTask(newKey.value)">添加任务</button></p>
    </td>
    <td style="vertical-align: top">
        <form id="task" style="display: none">
            <h4 id="taskKey"></h4>
            <p><label>名称 <input name="name"></label></p>
            <p><label>类型 <select name="type"><option>one</option><option>all</option><option>auto</option></select></label></p>
            <p><label>审批人（用户名，逗号分隔） <input name="users"></label></p>
            <p><label>角色 <input name="roles"></label></p>
            <p><label>特殊标识 <input name="specialSign"></label></p>
            <p><label>创建时监听 <input name="create" list="listenerCreate" size="60"></label></p>
            <p><label>完成时监听 <input name="complete" list="listenerComplete" size="60"></label></p>
            <p>自动任务的流转（goto / if / call）<br><textarea name="route" rows="6" cols="70"></textarea></p>
            <p>通过时（pass）<br><textarea name="pass" rows="6" cols="70"></textarea></p>
            <p>退回时（back）<br><textarea name="back" rows="6" cols="70"></textarea></p>
            <button>应用</button>
        </form>
    </td>
</tr></table>
<datalist id="listenerCreate"><#list listenerCreate as k, v><option value="${k}">${v?html}</option></#list></datalist>
<datalist id="listenerComplete"><#list listenerComplete as k, v><option value="${k}">${v?html}</option></#list></datalist>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var id = '${id!}', root, current;
var HEADER = ['name', 'key', 'version', 'author', 'date', 'description'];
var FIELDS = ['name', 'type', 'users', 'roles', 'specialSign'];

function node(key, value, nodes) {
    return {key: key, value: value, level: null, line: null, memo: null, nodes: nodes || {}};
}
function child(n, key) {
    return n.nodes[key] || (n.nodes[key] = node(key, ''));
}
function isRoute(key) {
    return key === 'goto' || /^(if|else|call)/.test(key);
}
/* 节点的流转部分转成文本（json2yml） */
function toText(n) {
    return n ? jeee.postJson('admin/process/json2yml', n).then(function (json) { return json.data; }) : Promise.resolve('');
}
/* 文本转成节点（yml2json），返回其子节点 */
function toNodes(text) {
    if (!text.trim()) { return Promise.resolve({}); }
    return jeee.get('admin/process/yml2json', {ymlstr: encodeURIComponent(text), level: 0}).then(function (json) { return json.data.nodes; });
}
function showTasks() {
    document.getElementById('tasks').innerHTML = Object.keys(root.nodes).filter(function (k) { return HEADER.indexOf(k) < 0; })
        .map(function (k) { return '<li><a href="javascript:edit(\'' + k + '\')">' + jeee.text(k) + ' ' + jeee.text(child(root.nodes[k], 'name').value) + '</a></li>'; }).join('');
}
function edit(key) {
    current = root.nodes[key];
    var form = document.getElementById('task'), listener = current.nodes.listener || node('listener');
    document.getElementById('taskKey').textContent = key;
    FIELDS.forEach(function (f) { form[f].value = (current.nodes[f] || {}).value || ''; });
    form.create.value = (listener.nodes.create || {}).value || '';
    form.complete.value = (listener.nodes.complete || {}).value || '';
    var auto = Object.assign(node('root'), {nodes: {}});
    Object.keys(current.nodes).filter(isRoute).forEach(function (k) { auto.nodes[k] = current.nodes[k]; });
    auto.nodes.type = node('type', 'auto');
    Promise.all([toText(auto), toText(current.nodes.pass), toText(current.nodes.back)]).then(function (texts) {
        form.route.value = texts[0]; form.pass.value = texts[1]; form.back.value = texts[2];
        form.style.display = '';
    });
}
document.getElementById('task').onsubmit = function (e) {
    e.preventDefault();
    var form = this;
    FIELDS.forEach(function (f) { child(current, f).value = form[f].value; });
    var listener = child(current, 'listener');
    child(listener, 'create').value = form.create.value;
    child(listener, 'complete').value = form.complete.value;
    Promise.all([toNodes(form.route.value), toNodes(form.pass.value), toNodes(form.back.value)]).then(function (parts) {
        Object.keys(current.nodes).filter(isRoute).forEach(function (k) { delete current.nodes[k]; });
        Object.assign(current.nodes, parts[0]);
        ['pass', 'back'].forEach(function (k, i) {
            if (Object.keys(parts[i + 1]).length) { child(current, k).nodes = parts[i + 1]; } else { delete current.nodes[k]; }
        });
        showTasks();
    });
};
function addTask(key) {
    if (!key || root.nodes[key]) { return; }
    root.nodes[key] = node(key, '', {name: node('name', key), type: node('type', 'one'),
        pass: node('pass', '', {'goto': node('goto', 'end')}), back: node('back', '', {'goto': node('goto', 'back')})});
    showTasks();
    edit(key);
}
function save() {
    jeee.postJson('admin/process/save?id=' + encodeURIComponent(id), root).then(function (json) { alert(json.msg); });
}
jeee.get('admin/process/getProcessJson', {id: id}).then(function (json) {
    root = json.data;
    showTasks();
});
</script>
</body>
</html>
