<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${appname!?html}</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>欢迎，${(user.realname!user.username)?html}</h3>
<p>常用菜单 <a href="${rc.contextPath}/admin/menu/mainMenuSelect1?userId=${user.id}&menuIds=${menuIds!}">设置</a></p>
<ul>
<#list menuList as m>
    <li><a href="${rc.contextPath}/${m.href!}">${m.title!?html}</a></li>
<#else>
    <li>还没有常用菜单</li>
</#list>
</ul>
</body>
</html>
