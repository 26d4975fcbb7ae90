<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>通知公告</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    标题 <input name="where.like.title">
    状态 <select name="status"><option value="">全部</option><option value="0">草稿</option><option value="1">已发布</option></select>
    <button>查询</button>
    <a href="${rc.contextPath}/admin/notify/form">新增</a>
    <button type="button" onclick="jeee.del('admin/notify/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var base = '${rc.contextPath}/admin/notify/';
var grid = jeee.list({
    url: 'admin/notify/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {field: 'title', title: '标题'},
        {title: '状态', render: function (row) { return row.status === '1' ? '已发布' : '草稿'; }},
        {title: '必读', render: function (row) { return row.isMustRead === '1' ? '是' : '否'; }},
        {title: '创建时间', render: function (row) { return jeee.text((row.createDate || '').substring(0, 19).replace('T', ' ')); }},
        {title: '操作', render: function (row) {
            return '<a href="' + base + 'queryInfo?id=' + row.id + '">查看</a> '
                + (row.status === '1' ? '' : '<a href="' + base + 'form?id=' + row.id + '">编辑</a> ')
                + '<a href="' + base + 'selectSendUser?notifyId=' + row.id + '">接收人</a>';
        }}
    ]
});
</script>
</body>
</html>
