<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>菜单搜索</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form action="${rc.contextPath}/admin/menu/search">
    <input name="key" value="${(_key!)?html}"> <button>搜索</button>
</form>
<p>找到 ${list?size} 个与“${(key!)?html}”有关的菜单，用时 ${time!0} 毫秒</p>
<dl>
<#list list as m>
    <dt><#if (m.href!"") != ""><a href="${rc.contextPath}/${m.href}">${(m.title!)?html}</a><#else>${(m.title!)?html}</#if></dt>
    <dd>${(m.description!)?html}</dd>
</#list>
</dl>
</body>
</html>
