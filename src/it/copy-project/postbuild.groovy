def webapp = new File(basedir, 'target/copy-project-1.0-SNAPSHOT')
assert new File(webapp, 'WEB-INF/classes/it/Hello.class').isFile()
assert new File(webapp, 'index.jsp').text == 'main\n'
assert new File(webapp, 'site.css').text == 'main\n'
assert !new File(basedir, 'target/copy-project-1.0-SNAPSHOT.war').exists()
