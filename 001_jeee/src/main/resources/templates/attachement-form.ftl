<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>上传附件</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<form id="form">
    <input type="file" name="file" required> <button>上传</button>
    <a href="${rc.contextPath}/admin/attachment/index">返回</a>
</form>
<table class="grid" id="files"><tr><th>文件名</th><th>路径</th><th>大小（字节）</th><th>类型</th><th>操作</th></tr></table>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
var files = document.getElementById('files');
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('admin/attachment/upload', {method: 'POST', body: new FormData(this)}).then(function (json) {
        var a = json.data, tr = files.insertRow(-1);
        tr.innerHTML = '<td>' + jeee.text(a.name) + '</td><td>' + jeee.text(a.path) + '</td><td>' + a.size + '</td><td>' + jeee.text(a.type) + '</td>'
            + '<td><a href="${rc.contextPath}/admin/attachment/downloadByPath?path=' + encodeURIComponent(a.path) + '">下载</a> '
            + '<a href="#">删除</a></td>';
        tr.querySelector('a[href="#"]').onclick = function (ev) {
            ev.preventDefault();
            jeee.post('admin/attachment/deleteByPath', {path: a.path}).then(function () { tr.remove(); });
        };
        e.target.reset();
    });
};
</script>
</body>
</html>
