<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>上传打印模板</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<p>模板ID：${(id!)?html}<#if !(id??) || id == "">（新建）</#if></p>
<form id="form">
    模板文件 <input type="file" name="file" required> <button>上传</button>
    <a href="${rc.contextPath}/admin/print/index">返回</a>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
/* 文件先存为附件，再把路径存进模板 */
var id = '${(id!)?js_string}';
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    jeee.fetch('admin/attachment/upload', {method: 'POST', body: new FormData(this)}).then(function (json) {
        return jeee.postJson('admin/print/save', {id: id, uploadFile: json.data.path});
    }).then(function () {
        location.href = '${rc.contextPath}/admin/print/index';
    });
};
</script>
</body>
</html>
