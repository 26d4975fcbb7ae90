<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>选择</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
<style>ul.tree { list-style: none; padding-left: 18px; }</style>
</head>
<body>
<div id="tree"></div>
<p><button type="button" id="ok">确定</button> <button type="button" onclick="window.close()">取消</button></p>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
/* 树形选择：checked 为 true 时多选，否则单选；确定后把选中的节点交给打开本页的窗口的 treeSelected(nodes) */
var multi = '${checked!}' === 'true', ids = '${(ids!)?js_string}'.split(','), nodes = {};
jeee.get('${url?js_string}').then(function (json) {
    var children = {};
    json.data.forEach(function (n) { nodes[n.id] = n; });
    json.data.forEach(function (n) {
        var pid = nodes[n.pId] ? n.pId : '';
        (children[pid] = children[pid] || []).push(n);
    });
    function html(pid) {
        return (children[pid] || []).length ? '<ul class="tree">' + children[pid].map(function (n) {
            var on = n.checked || ids.indexOf(n.id) >= 0 ? ' checked' : '';
            return '<li><label><input type="' + (multi ? 'checkbox' : 'radio') + '" name="node" value="' + jeee.text(n.id) + '"' + on + '> '
                + jeee.text(n.name) + '</label>' + html(n.id) + '</li>';
        }).join('') + '</ul>' : '';
    }
    document.getElementById('tree').innerHTML = html('');
});
document.getElementById('ok').onclick = function () {
    var picked = Array.prototype.map.call(document.querySelectorAll('#tree input:checked'), function (c) { return nodes[c.value]; });
    var opener = window.opener || window.parent;
    Promise.resolve(opener.treeSelected(picked)).then(function () { window.close(); });
};
</script>
</body>
</html>
