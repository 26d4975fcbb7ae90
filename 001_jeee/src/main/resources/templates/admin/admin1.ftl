<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${appname!?html}</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body class="shell">
<div class="top">
    <b>${appname!?html}</b>
    <#list menulist as m><a href="javascript:showMenu('${m.id}')">${m.title!?html}</a></#list>
    <span class="right">${(user.realname!user.username)?html}
        <a href="${rc.contextPath}/admin/user/password/index" target="main">修改密码</a>
        <a href="${rc.contextPath}/logout">退出</a></span>
</div>
<div class="side" id="side"></div>
<iframe name="main" class="main" src="${rc.contextPath}/welcome"></iframe>
<script>
var root = '${rc.contextPath}/';
var menus = ${menus};

function menuList(pid) {
    var html = '';
    (menus[pid] || []).forEach(function (m) {
        var link = m.href ? '<a href="' + root + m.href + '" target="main">' + m.title + '</a>' : '<b>' + m.title + '</b>';
        html += '<li>' + link + menuList(m.id) + '</li>';
    });
    return html ? '<ul>' + html + '</ul>' : '';
}

function showMenu(pid) {
    document.getElementById('side').innerHTML = menuList(pid);
}
<#if menulist?has_content>showMenu('${menulist[0].id}');</#if>
</script>
</body>
</html>
