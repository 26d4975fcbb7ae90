<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>附件列表</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="filter">
    文件名 <input name="where.like.name"> <button>查询</button>
    <a href="${rc.contextPath}/admin/attachment/form2">上传图片</a>
    <a href="${rc.contextPath}/admin/attachment/form3">发票/二维码识别</a>
    <button type="button" onclick="jeee.del('admin/attachment/delete', grid)">删除</button>
</form>
<table class="grid" id="list"></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var grid = jeee.list({
    url: 'admin/attachment/page', table: document.getElementById('list'), filter: document.getElementById('filter'), pageSize: 20,
    columns: [
        {title: '文件名', render: function (row) {
            return '<a href="${rc.contextPath}/admin/attachment/downloadByPath?path=' + encodeURIComponent(row.path) + '">' + jeee.text(row.name) + '</a>';
        }},
        {field: 'size', title: '大小（字节）'},
        {field: 'createDate', title: '上传时间'}
    ]
});
</script>
</body>
</html>
