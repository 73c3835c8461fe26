def classes = new File(basedir, 'target/classes')
assert new File(classes, 'nl/evlavel/chyapp/app/Main.class').isFile()
assert new File(classes, 'nl/evlavel/chyapp/app/sub/Detail.class').isFile()
def wsdl = new File(classes, 'WEB-INF/services/app/META-INF/app.wsdl').text
assert wsdl.contains('"Main"') && wsdl.contains('"Detail"')
