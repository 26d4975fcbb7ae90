<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>上传导出配置</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h4>上传导出配置</h4>
<p>暂不支持上传。</p>
<p><a href="${rc.contextPath}/admin/exporter/index">返回</a></p>
</body>
</html>
