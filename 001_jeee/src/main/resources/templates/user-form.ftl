<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>用户</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3><#if actionType == "Add">新增用户<#else>修改用户</#if></h3>
<form id="form">
    <input type="hidden" name="id" value="${(user.id)!}">
    <p><label>用户名 <input name="username" value="${(user.username)!?html}" required></label></p>
    <p><label>姓名 <input name="realname" value="${(user.realname)!?html}" required></label></p>
    <p>部门 <input type="hidden" name="departId" id="departId" value="${(user.departId)!?html}">
        <span id="departName"></span> <button type="button" onclick="selectDepart()">选择</button></p>
    <p><label>机构 <select name="instId" id="instId"><option value=""></option></select></label></p>
    <p><label>临时工工号 <input name="temporaryWorkerNumber" value="${(user.temporaryWorkerNumber)!?html}"></label></p>
    <p><label>密码 <input type="password" name="newPassword"<#if actionType == "Add"> required</#if>></label>
        <label>确认密码 <input type="password" name="newPassword2"<#if actionType == "Add"> required</#if>></label>
        <#if actionType != "Add">（不改密码请留空）</#if></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/user/index">返回</a>
</form>
<#if actionType != "Add">
<p>手签图片：${exists!?html}
    <input type="file" id="picture" accept="image/*"> <button type="button" onclick="upload()">上传</button>
    （文件名须为 用户名-姓名.扩展名）</p>
</#if>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script src="${rc.contextPath}/js/dict?dict=dict_depart,dict_inst"></script>
<script>
var root = '${rc.contextPath}/', instId = '${(user.instId)!?js_string}';
document.getElementById('departName').textContent = dict_depart[document.getElementById('departId').value] || '';
Object.keys(dict_inst).forEach(function (id) {
    document.getElementById('instId').add(new Option(dict_inst[id], id, false, id === instId));
});

/* 部门选择：先把当前部门存入 admin/depart/addSelectId，再打开 admin/depart/selectDepart */
function selectDepart() {
    window.departSelected = function (departs) {
        document.getElementById('departId').value = departs.length ? departs[0].id : '';
        document.getElementById('departName').textContent = departs.length ? departs[0].name : '';
    };
    fetch(root + 'admin/depart/addSelectId?selectId=' + encodeURIComponent(document.getElementById('departId').value))
        .then(function () { window.open(root + 'admin/depart/selectDepart', 'select', 'width=720,height=640'); });
}

document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/user/save', jeee.formJson(this)).then(function () {
        location.href = root + 'admin/user/index';
    });
};

function upload() {
    var form = new FormData(), file = document.getElementById('picture').files[0];
    if (!file) { return; }
    form.append('file', file);
    jeee.fetch('admin/user/batchUpload', {method: 'POST', body: form}).then(function (json) {
        alert(json.msg === 'win' ? '上传成功' : json.msg + json.data.errorName);
        location.reload();
    });
}
</script>
</body>
</html>
