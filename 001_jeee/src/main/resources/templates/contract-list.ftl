<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>合同预警</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h4>合同预警</h4>
<p>暂无预警数据</p>
</body>
</html>
