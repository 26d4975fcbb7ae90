<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>数据备份</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>
    <button type="button" id="newbackup">新建备份</button>
    <button type="button" onclick="jeee.del('admin/backup/delete', grid)">删除记录</button>
</p>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/backup/page', table: document.getElementById('list'),
    columns: [
        {title: '时间', render: function (row) { return jeee.text((row.date || '').replace('T', ' ').substring(0, 19)); }},
        {field: 'username', title: '操作人'},
        {field: 'size', title: '大小'},
        {field: 'path', title: '文件'},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/backup/download?id=' + row.id + '">下载</a>'; }}
    ]
});
document.getElementById('newbackup').onclick = function () {
    var btn = this;
    btn.disabled = true;
    jeee.post('admin/backup/newbackup').then(function (json) { alert(json.msg); grid.reload(1); })
        .finally(function () { btn.disabled = false; });
};
</script>
</body>
</html>
