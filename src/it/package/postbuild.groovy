import java.util.zip.ZipFile

def entries = { file ->
	def zip = new ZipFile(file)
	def map = zip.entries().findAll { !it.directory }.collectEntries { [(it.name): zip.getInputStream(it).text] }
	zip.close()
	map
}
def war = entries(new File(basedir, 'target/package-1.0-SNAPSHOT.war'))
assert war['WEB-INF/web.xml'] != null
assert war['chy.css'] == 'template\n'
assert war['a.jsp'] == 'overlay\n'
assert war['overlay.css'] == 'overlay\n'
assert war['b.jsp'] == 'main\n'
assert war['main.css'] == 'main\n'
assert war['WEB-INF/classes/it/Hello.class'] != null
assert !war.keySet().any { it.startsWith('WEB-INF/lib/') }

def jar = entries(new File(basedir, 'target/package-1.0-SNAPSHOT.staticcontent.jar'))
assert jar.keySet().containsAll(['chy.css', 'overlay.css', 'main.css'])
assert new File(localRepositoryPath, 'it/package/1.0-SNAPSHOT/package-1.0-SNAPSHOT-staticcontent.jar').isFile()

def overlay = new File(basedir, '../setup/overlay/target')
assert entries(new File(overlay, 'overlay-1.0-SNAPSHOT.war'))['WEB-INF/lib/CheyenneEngine-1.0-SNAPSHOT.jar'] != null
