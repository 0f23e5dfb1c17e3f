<html>
<body>
<a href="client.htm">Start the client</a>
</body>
</html>
