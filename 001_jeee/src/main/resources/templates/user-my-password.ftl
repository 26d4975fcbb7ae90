<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>修改密码</title>
<link rel="stylesheet" href="${rc.contextPath}/css/jeee.css">
</head>
<body>
<h3>修改我的密码</h3>
<form id="form">
    <p><label>原密码 <input type="password" name="oldPassword" required></label></p>
    <p><label>新密码 <input type="password" name="newPassword" required></label>（6到20位）</p>
    <p><label>确认新密码 <input type="password" name="newPassword2" required></label></p>
    <button>保存</button>
</form>
<script src="${rc.contextPath}/js/jeee.js"></script>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var form = this;
    jeee.post('admin/user/modify/password', jeee.formJson(form)).then(function (json) { alert(json.msg); form.reset(); });
};
</script>
</body>
</html>
