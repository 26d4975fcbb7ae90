<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>打印模板</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>
    <a href="${rc.contextPath}/admin/print/form">新增</a>
    <a href="${rc.contextPath}/admin/print/goGenerate">Excel生成模板</a>
</p>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/print/page', table: document.getElementById('list'),
    columns: [
        {field: 'id', title: 'ID'},
        {field: 'uploadFile', title: '模板文件'},
        {field: 'hasUpload', title: '已上传'},
        {field: 'createDate', title: '创建时间'},
        {title: '操作', render: function (row) {
            return '<a href="${rc.contextPath}/admin/print/goUpload?id=' + row.id + '">上传</a> '
                + (row.uploadFile ? '<a href="${rc.contextPath}/admin/print/download?id=' + row.id + '">下载</a>' : '');
        }}
    ]
});
</script>
</body>
</html>
