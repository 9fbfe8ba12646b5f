package labyrinth.screen.level;

/**
 * A level pack: its id, name and author, how many levels it has, how many are completed, the
 * level to play next, and the zip file in the app's files that holds the levels.
 */
public final class LevelPack {
	private final String id, name, author, fileName;
	private final int levelCount;
	private int completed, current;

	public LevelPack(String id, String name, String author, int levelCount, int completed, int current, String fileName) {
		this.id = id;
		this.name = name;
		this.author = author;
		this.levelCount = levelCount;
		this.completed = completed;
		this.current = current;
		this.fileName = fileName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLevelCount() {
		return levelCount;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public int getCurrentLevel() {
		return current;
	}

	public void setCurrentLevel(int level) {
		current = level;
	}
}
