<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>附件管理</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    文件名 <input name="where.like.name"> 类型 <input name="extend" size="6"> <button>查询</button>
    <a href="${rc.contextPath}/admin/attachment/form">上传</a>
    <button type="button" onclick="jeee.del('admin/attachment/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/attachment/page', table: document.getElementById('list'), filter: document.getElementById('filter'),
    columns: [
        {field: 'name', title: '文件名'},
        {field: 'path', title: '路径'},
        {field: 'size', title: '大小（字节）'},
        {field: 'type', title: '类型'},
        {field: 'extend', title: '扩展名'},
        {field: 'createDate', title: '上传时间'},
        {title: '操作', render: function (row) { return '<a href="${rc.contextPath}/admin/attachment/download?id=' + row.id + '">下载</a>'; }}
    ]
});
</script>
</body>
</html>
