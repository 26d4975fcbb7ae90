<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>通知公告</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<#assign published = (notify.status)! == '1'>
<#if published><p class="msg">已发布的通知不可修改</p></#if>
<form id="form">
    <input type="hidden" name="id" value="${(notify.id)!}">
    <p><label>标题 <input name="title" size="60" value="${(notify.title)!?html}" required></label></p>
    <p><label>内容<br><textarea name="content" rows="10" cols="80">${(notify.content)!?html}</textarea></label></p>
    <p><label><input type="checkbox" name="isMustRead" value="1"<#if (notify.isMustRead)! == '1'> checked</#if>> 必读</label></p>
    <p><label>状态 <select name="status">
        <option value="0">草稿</option>
        <option value="1"<#if published> selected</#if>>发布</option>
    </select></label></p>
    <#if !published><button>保存</button></#if> <a href="${rc.contextPath}/admin/notify/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var notify = jeee.formJson(this);
    notify.isMustRead = notify.isMustRead || '0';
    jeee.postJson('admin/notify/save', notify).then(function () {
        location.href = '${rc.contextPath}/admin/notify/index';
    });
};
</script>
</body>
</html>
