<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>部门</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="hidden" name="id" value="${(depart.id)!}">
    <p>上级部门 <input type="hidden" name="pid" id="pid" value="${(pdepart.id)!?html}">
        <span id="pname">${(pdepart.name)!?html}</span> <button type="button" onclick="selectParent()">选择</button></p>
    <p><label>编码 <input name="code" value="${(depart.code)!?html}" required></label></p>
    <p><label>名称 <input name="name" value="${(depart.name)!?html}" required></label></p>
    <p><label>机构 <select name="instId" id="instId"<#if (instControl!"0") == "1"> required</#if>><option value=""></option></select></label></p>
    <p><label>科室属性 <input name="type" value="${(depart.type)!?html}"></label>
        <label>科室级别 <input name="level" value="${(depart.level)!?html}"></label></p>
    <p><label>状态 <select name="departStatus">
        <option value="0">正常</option><option value="1"<#if ((depart.departStatus)!0) == 1> selected</#if>>停用</option>
    </select></label></p>
    <p><label>财务部门名称 <input name="financialDepartName" value="${(depart.financialDepartName)!?html}"></label></p>
    <p><label>排序 <input name="sort" value="${(depart.sort)!?html}"></label></p>
    <p><label>备注 <textarea name="memo">${(depart.memo)!?html}</textarea></label></p>
    <button>保存</button> <a href="${rc.contextPath}/admin/depart/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var root = '${rc.contextPath}/', instId = '${(depart.instId)!?js_string}';
(${instList!"[]"}).forEach(function (inst) {
    document.getElementById('instId').add(new Option(inst.name, inst.id, false, inst.id === instId));
});

/* 上级部门：/treeSelect?url=admin/depart/treeData2&extId=本部门，单选；不选为顶级 */
function selectParent() {
    window.treeSelected = function (nodes) {
        document.getElementById('pid').value = nodes.length ? nodes[0].id : '0';
        document.getElementById('pname').textContent = nodes.length ? nodes[0]._name : '-';
    };
    window.open(root + 'treeSelect?url=admin/depart/treeData2&ids=' + document.getElementById('pid').value
        + '&extId=' + document.querySelector('#form [name=id]').value, 'select', 'width=520,height=640');
}

document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.postJson('admin/depart/save', jeee.formJson(this)).then(function () {
        location.href = root + 'admin/depart/index';
    });
};
</script>
</body>
</html>
