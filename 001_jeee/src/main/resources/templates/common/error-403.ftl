<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>您没有权限使用该功能</title></head>
<body>
<h3>您没有权限使用该功能</h3>
<p><a href="${rc.contextPath}/">返回首页</a></p>
</body>
</html>
