<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>服务器出错了</title></head>
<body>
<h3>服务器出错了</h3>
<#if msg??><p>${msg?html}</p></#if>
<p><a href="${rc.contextPath}/">返回首页</a></p>
</body>
</html>
