<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>我的通知</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h4>未读的必读通知</h4>
<ul id="noRead"></ul>
<h4>最新通知</h4>
<ul id="latest"></ul>
<h4>系统提示</h4>
<ul id="prompt"></ul>
<h4>全部通知</h4>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var base = '${rc.contextPath}/admin/notify/';
function date(row) {
    return jeee.text((row.createDate || '').substring(0, 19).replace('T', ' '));
}
function link(row) {
    return '<a href="' + base + 'queryInfo?id=' + row.id + '&isMustRead=' + (row.isMustRead || '') + '">' + (jeee.text(row.title) || '(无标题)') + '</a>';
}
function fill(url, id) {
    jeee.get(url).then(function (json) {
        document.getElementById(id).innerHTML = json.data.map(function (row) {
            return '<li>' + link(row) + ' ' + date(row) + '</li>';
        }).join('') || '<li>无</li>';
    });
}
fill('admin/notify/queryNoReadNotify', 'noRead');
fill('admin/notify/queryNotifyList', 'latest');
fill('admin/notify/querySystemPrompt', 'prompt');
var grid = jeee.list({
    url: 'admin/notify/myNotifyPage', table: document.getElementById('list'),
    columns: [
        {title: '标题', render: link},
        {title: '时间', render: date},
        {title: '状态', render: function (row) { return row.readFlagStr === '1' ? '已读' : '未读'; }}
    ]
});
</script>
</body>
</html>
