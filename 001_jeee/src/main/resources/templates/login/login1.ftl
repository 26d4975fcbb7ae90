<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${appname!?html} - 登录</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h2>${appname!?html}</h2>
<#if msg??><p class="msg">${msg?html}</p></#if>
<form id="loginForm" method="post" action="${rc.contextPath}/login">
    <p><label>用户名 <input name="username" value="${username!?html}" autofocus></label></p>
    <p><label>密码 <input id="plain" type="password"></label></p>
    <input type="hidden" name="password" id="password">
    <input type="hidden" name="pubKey" value="${pubKey?html}">
    <input type="hidden" name="token" value="${refreshToken}">
    <button type="submit">登录</button>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('loginForm').onsubmit = function () {
    document.getElementById('password').value = jeee.rsaEncrypt(document.getElementById('plain').value, '${modulus}', '${pubExep}');
};
</script>
</body>
</html>
