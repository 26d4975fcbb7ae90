<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>设置常用菜单</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>设置常用菜单（按模块）</h3>
<div id="modules"></div>
<p><button type="button" onclick="save()">保存</button> <a href="${rc.contextPath}/welcome">返回</a></p>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
/* 用户 ${(userId!)?html} 的菜单按模块分组：admin/menu/modules?checkMyFavorite=1，已是常用菜单的勾选 */
jeee.get('admin/menu/modules', {checkMyFavorite: 1}).then(function (json) {
    document.getElementById('modules').innerHTML = json.data['0'].map(function (group) {
        return '<fieldset><legend>' + jeee.text(group.title) + '</legend>' + group.children.map(function (m) {
            return '<label><input type="checkbox" value="' + jeee.text(m.id) + '"' + (m.checked ? ' checked' : '') + '> ' + jeee.text(m.title) + '</label> ';
        }).join('') + '</fieldset>';
    }).join('');
});

/* admin/menu/saveUserRoleMenu：mids（逗号分隔） */
function save() {
    var mids = Array.prototype.map.call(document.querySelectorAll('#modules input:checked'), function (c) { return c.value; });
    jeee.post('admin/menu/saveUserRoleMenu', {mids: mids.join(',')}).then(function () { location.href = '${rc.contextPath}/welcome'; });
}
</script>
</body>
</html>
