<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${(notify.title)!?html}</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>${(notify.title)!?html}</h3>
<p>${(notify.createDate?string('yyyy-MM-dd HH:mm'))!}<#if (notify.isMustRead)! == '1'> 必读</#if></p>
<div style="white-space: pre-wrap">${(notify.content)!?html}</div>
<p>
<#if isMustRead?? && isMustRead == '1'>
    <button type="button" id="read" onclick="markRead()">我已阅读</button>
</#if>
    <a href="${rc.contextPath}/admin/notify/myNotify">返回</a>
</p>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
function markRead() {
    return jeee.post('admin/notify/tagHaveRead', {notifyId: '${(notify.id)!?js_string}'}).then(function () {
        var b = document.getElementById('read');
        if (b) { b.disabled = true; b.textContent = '已阅读'; }
    });
}
<#if !(isMustRead?? && isMustRead == '1')>markRead();</#if>
</script>
</body>
</html>
