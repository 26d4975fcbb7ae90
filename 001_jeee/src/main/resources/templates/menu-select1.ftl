<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>设置常用菜单</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>设置常用菜单</h3>
<form id="form">
<#assign chosen = (menuIds!"")?split(",")>
<#list meauList as m>
    <p><label><input type="checkbox" name="mid" value="${m.id}"<#if chosen?seq_contains(m.id)> checked</#if>> ${(m.title!)?html}</label>
        <small>${(m.href!)?html}</small></p>
<#else>
    <p>没有可选的菜单</p>
</#list>
    <button>保存</button> <a href="${rc.contextPath}/admin/menu/mainMenuSelect?userId=${(userId!)?url("UTF-8")}">按模块选择</a>
    <a href="${rc.contextPath}/welcome">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
/* admin/menu/saveUserRoleMenu：mids（逗号分隔） */
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var mids = [].concat(jeee.formJson(this).mid || []);
    jeee.post('admin/menu/saveUserRoleMenu', {mids: mids.join(',')}).then(function () { location.href = '${rc.contextPath}/welcome'; });
};
</script>
</body>
</html>
